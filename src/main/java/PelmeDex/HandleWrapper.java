package PelmeDex;

/**
 * Carries a Handle but never a value. hasValue is always false and getValue returns the null
 * value.
 */
public final class HandleWrapper extends ConverterSpec {
   private final Handle handle;

   public HandleWrapper(Handle h) {
      this.handle = h;
   }

   public Handle getHandle() {
      return this.handle;
   }

   @Override
   public boolean hasValue() {
      return false;
   }

   @Override
   public Value getValue() {
      return Value.nullValue();
   }

   @Override
   protected void copyInto(ConverterSpec other) {
   }

   @Override
   public Object clone() {
      return new HandleWrapper((Handle)this.handle.clone());
   }
}
