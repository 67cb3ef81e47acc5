// Stand-in for the reactive library's Action.
package unnamed;

public interface Action {
    void run() throws Exception;
}
