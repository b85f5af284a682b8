/*
 * Gives read access to a page's title and its opening title.
 */
package page;

public interface Labeled {
    String getTitleOpen();
    String getTitle();
}
