/*
 * Lets a generic pool create and measure byte arrays, where an array's length equals its byte
 * count.
 */
package pool2;

public final class ByteArrayAdapter implements PoolAdapter<byte[]>
{
   @Override
   public byte[] newArray(int len)
   {
      return new byte[len]; 
   }

   @Override
   public int sizeOf(byte[] data)
   {
      return data.length;
   }

   /**
    * Each element requires one byte.
    */
   @Override
   public int getElementSize()
   {
      return 1; 
   }

   @Override
   public String getName()
   {
      return "ByteArrayPool";
   }
}
