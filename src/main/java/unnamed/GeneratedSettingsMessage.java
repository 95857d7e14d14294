/*
 * Holds a message with a bit field, an enabled flag, a ratio and a nested settings value, and
 * registers its default instance with GeneratedMessageBase when the class loads. dynamicMethod
 * answers numbered requests from the base class.
 */
package unnamed;

public final class GeneratedSettingsMessage extends GeneratedMessageBase {
   private int bitField0_;
   private boolean enabled_;
   private double ratio_;
   private static final GeneratedSettingsMessage DEFAULT_INSTANCE = new GeneratedSettingsMessage();
   private SettingsValue settings_;

   static {
      GeneratedMessageBase.registerDefaultInstance(GeneratedSettingsMessage.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object dynamicMethod(int method, GeneratedMessageBase other) {
      Object result;
      // Codes are shifted by one: 1 returns byte 1, 3 returns schema info, 4 a new instance, 5 a
      // factory over the default instance and 6 the default instance; 2 and all other codes return
      // null.
      switch(method - 1) {
      case 0:
         result = (byte) 1;
         break;
      case 2:
         Object[] fieldNames = {"", "", "", ""};
         result = new MessageSchemaInfo(GeneratedSettingsMessage.DEFAULT_INSTANCE, "", fieldNames);
         break;
      case 3:
         result = new GeneratedSettingsMessage();
         break;
      case 4:
         result = new DefaultInstanceFactory(GeneratedSettingsMessage.DEFAULT_INSTANCE);
         break;
      case 5:
         result = GeneratedSettingsMessage.DEFAULT_INSTANCE;
         break;
      default:
         result = null;
      }

      return result;
   }
}
