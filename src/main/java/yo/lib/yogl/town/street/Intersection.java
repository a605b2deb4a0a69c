/*
 * Pairs a street index with an avenue index; both indices default to -1 and the street and avenue
 * references start null.
 */
package yo.lib.yogl.town.street;

public class Intersection {
    public Avenue avenue;
    public int avenueIndex = -1;
    public Street street;
    public int streetIndex = -1;

    public Intersection(int iStreet, int iAvenue) {
        this.streetIndex = iStreet;
        this.avenueIndex = iAvenue;
    }
}
