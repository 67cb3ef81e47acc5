// Stand-in for the reactive library's flowable subscriber (shrunk name): a subscriber the library's operators use.
package unnamed;

public interface hs2<T> extends ea4<T> {
}
