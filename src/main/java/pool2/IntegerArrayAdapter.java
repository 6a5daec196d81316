/*
 * Lets a generic pool create and measure int arrays, counting each element as 4 bytes.
 */
package pool2;

public final class IntegerArrayAdapter implements PoolAdapter<int[]>
{
   @Override
   public int[] newArray(int len)
   {
      return new int[len]; 
   }

   @Override
   public int sizeOf(int[] data)
   {
      return data.length;
   }

   @Override
   public int getElementSize()
   {
      // A Java int takes 4 bytes, so length 10 means 40 bytes.
      return 4; 
   }

   @Override
   public String getName()
   {
      return "IntegerArrayPool";
   }
}
