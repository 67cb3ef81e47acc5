// Stand-in for the reactive library's Subscription: the full-name form of fa4 (b(n) requests n items).
package unnamed;

public interface Subscription extends fa4 {
}
