// Stand-in for the ads SDK's description of an ad request (ad unit, format).
package adrequest;

public class AdRequestInfo {
}
