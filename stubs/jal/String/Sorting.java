// Stand-in for the outside jal.String.Sorting (served by no registry): sorts a range of a String array.
package jal.String;

public class Sorting {
    public static void sort(String[] a, int first, int last) {
        java.util.Arrays.sort(a, first, last);
    }
}
