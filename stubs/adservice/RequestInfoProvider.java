// Stand-in for the ads SDK's named source of request info.
package adservice;

public interface RequestInfoProvider {

    String getName();
}
