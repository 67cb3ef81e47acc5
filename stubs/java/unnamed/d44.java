// Stands in for the coverage library's probe-aware method visitor that JumpInverter extends; k3 is the next visitor.
package unnamed;

public abstract class d44 {
    public final a24 k3;

    public d44(a24 next) {
        this.k3 = next;
    }

    /** Jump whose taken edge carries a probe. */
    public abstract void a(int opcode, z14 target, int probeId, x34 frame);

    /** Probe alone. */
    public abstract void c(int probeId);

    /** Zero-operand instruction (a return or throw) preceded by a probe. */
    public abstract void e(int opcode, int probeId);

    public abstract void a(int min, int max, z14 defaultTarget, z14[] targets, x34 frame);

    public abstract void a(z14 defaultTarget, int[] keys, z14[] targets, x34 frame);
}
