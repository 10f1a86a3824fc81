// Stand-in for Play services' GooglePlayServicesNotAvailableException.
package k5;

public class d_2 extends Exception {
    public d_2() {
        super("Google Play services are not available");
    }
}
