/*
 * Value object pairing a product id with a product type, with equality, hashing and a readable
 * string all based on both fields.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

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
      // The class hash seeds the value and productId is combined in through
      // EncoderRegistry.addHash; the type's hash is added last and is 0 when the type is null.
      int hash = EncoderRegistry.addHash(PlatformQueryProduct.class.hashCode() * 31, 31, this.productId);
      return Objects.hashCode(this.productType) + hash;
   }

   @Override
   public final boolean equals(Object other) {
      // The exact-class check rejects null and every other type; both fields are then compared
      // with null-tolerant areEqual.
      if (other != null && other.getClass().equals(PlatformQueryProduct.class)) {
         if (this != other) {
            PlatformQueryProduct product = (PlatformQueryProduct)other;
            if (!Intrinsics.areEqual(this.productId, product.productId) || !Intrinsics.areEqual(this.productType, product.productType)) {
               return false;
            }
         }

         return true;
      }

      return false;
   }
}
