/*
 * Plain holder with public fields; the note and own price start as empty strings rather than null.
 */
package an.osintsev.region;

/**
 * One line of a backup file: a coin's id and what the collector keeps for it (count, grade, note,
 * own price).
 */
public class Backup {
    public int my_id;
    public int my_count;
    public int my_quality;
    public String my_comment = "";
    public String my_price = "";
}
