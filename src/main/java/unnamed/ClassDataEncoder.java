/*
 * Provides one shared PayloadEncoder instance and registers an encoder configuration for ClassData
 * with EncoderRegistry when the class is initialised.
 */
package unnamed;

public final class ClassDataEncoder implements PayloadEncoder {
   public static final ClassDataEncoder INSTANCE = new ClassDataEncoder();

   @Override
   public final void encode(Object value, Object contextObject) {
      if (value == null) {
         EncodingContext context = (EncodingContext)contextObject;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }

   static {
      EncoderRegistry.register(EncoderRegistry.config(ClassData.class, new EncoderConfig(1, DefaultPolicy.DEFAULT)));
   }
}
