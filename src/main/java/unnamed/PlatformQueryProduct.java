package unnamed;

public final class PlatformQueryProduct {
   public final String productId;
   public final ProductType productType;

   public PlatformQueryProduct(String productId, ProductType productType) {
      this.productId = productId;
      this.productType = productType;
   }

   @Override
   public final String toString() {
      return "PlatformQueryProduct(productId=" + this.productId + ", productType=" + this.productType + ")";
   }

   @Override
   public final int hashCode() {
      int hash = EncoderRegistry.addHash(PlatformQueryProduct.class.hashCode() * 31, 31, this.productId);
      return NullSafe.hashOf(this.productType) + hash;
   }

   @Override
   public final boolean equals(Object other) {
      if (other != null && other.getClass().equals(PlatformQueryProduct.class)) {
         if (this != other) {
            PlatformQueryProduct product = (PlatformQueryProduct)other;
            if (!NullSafe.areEqual(this.productId, product.productId) || !NullSafe.areEqual(this.productType, product.productType)) {
               return false;
            }
         }

         return true;
      }

      return false;
   }
}
