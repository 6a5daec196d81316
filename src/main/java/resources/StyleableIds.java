/*
 * Holds a fixed table of 23 int values and six consecutive int constants, 8 through 13, each of
 * them a valid position inside that table.
 */
package resources;

public final class StyleableIds
{
    public static final int firstAttrIndex = 8;
    public static final int secondAttrIndex = 9;
    public static final int thirdAttrIndex = 10;
    public static final int fourthAttrIndex = 11;
    public static final int fifthAttrIndex = 12;
    public static final int sixthAttrIndex = 13;

    public static final int[] attrIds =
    {
        0x101000e, 0x7f040051, 0x7f040052, 0x7f040069, 
        0x7f0401e6, 0x7f0401f7, 0x7f040225, 0x7f040226, 
        0x7f040227, 0x7f040228, 0x7f040229, 0x7f04022a, 
        0x7f04022b, 0x7f04022c, 0x7f040277, 0x7f040284, 
        0x7f040364, 0x7f0403ed, 0x7f04040f, 0x7f04043f, 
        0x7f040442, 0x7f04044a, 0x7f04054f
    };
}
