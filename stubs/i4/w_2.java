// Stand-in for the Google Mobile Ads VideoController (w_2) and its lifecycle callbacks (a_2, a() = video ended); no video plays here.
package i4;

public class w_2 {
    public void a(a_2 callbacks) {
    }

    public abstract static class a_2 {
        public void a() {
        }
    }
}
