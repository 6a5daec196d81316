/*
 * Lets one pool create, measure and name arrays of any element type.
 */
package pool2;

interface PoolAdapter<T>
{
   T newArray(int len);
   
   int sizeOf(T data);
   
   int getElementSize();
   
   String getName();
}
