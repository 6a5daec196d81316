/*
 * Holds nine int arrays of attribute ids as public static final fields. The class has no methods
 * and no other state, so all behaviour lies with the code that reads these arrays.
 */
package app.util;

// attribute id arrays used to read styled attributes
public final class AttrIds {
    /**
     * Within every array the ids ascend. An index into an array is a position, so inserting an id
     * in the middle shifts every later position by one: a new id placed between the first two
     * entries here moves the old index 1 to 2.
     */
    public static final int[] sliderAttrs =new int[]{2130969286,2130969287,2130969289,2130969290,2130969292,2130969293,2130969295,2130969296,2130969297,2130969298,2130969299,2130969300,2130969301,2130969302,2130969303,2130969304,2130969305,2130969306,2130969307,2130969308,2130969309,2130969310,2130969311,2130969312};
    public static final int[] seekArcAttrs =new int[]{2130969083,2130969084,2130969085,2130969086,2130969087,2130969088,2130969089,2130969090,2130969091,2130969092,2130969093,2130969094,2130969095};
    public static final int[] tabAttrs =new int[]{2130969502,2130969503};
    public static final int[] parallaxAttrs =new int[]{2130968790,2130969541};
    public static final int[] layoutAttrs =new int[]{2130968626,2130969080,2130969284,2130969383,2130969517,2130969613,2130969621,2130969693,2130969861};
    public static final int[] ratingAttrs =new int[]{2130968687,2130968688,2130968689,2130969802,2130969853};
    public static final int[] buttonAttrs =new int[]{2130968649,2130968660,2130969580,2130969582,2130969583,2130969932,2130969933};
    public static final int[] textAttrs =new int[]{2130969819,2130969820,2130969821,2130969822,2130969823,2130969824};
    /**
     * One entry, so 0 is its only valid index.
     */
    public static final int[] badgeAttrs =new int[]{2130969886};
}
