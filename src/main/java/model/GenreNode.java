package model;

/**
 * A genre tag: its name, its link and the number of stations it holds (or its main genre id).
 */
public class GenreNode {
    private final String name;
    private final String value;
    private final String radioCount;

    public GenreNode(String name, String value, String radioCount) {
        this.name = name;
        this.value = value;
        this.radioCount = radioCount;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getRadioCount() {
        return radioCount;
    }
}
