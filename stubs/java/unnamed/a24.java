// Stands in for the bytecode library's method visitor: each call hands on to an ASM MethodVisitor.
package unnamed;

import org.objectweb.asm.MethodVisitor;

public class a24 {
    public final MethodVisitor mv;

    public a24(MethodVisitor mv) {
        this.mv = mv;
    }

    /** Jump instruction. */
    public void a(int opcode, z14 label) {
        mv.visitJumpInsn(opcode, label);
    }

    /** Places a label. */
    public void a(z14 label) {
        mv.visitLabel(label);
    }

    /** Zero-operand instruction. */
    public void b(int opcode) {
        mv.visitInsn(opcode);
    }

    public void a(int min, int max, z14 defaultTarget, z14[] targets) {
        mv.visitTableSwitchInsn(min, max, defaultTarget, targets);
    }

    public void a(z14 defaultTarget, int[] keys, z14[] targets) {
        mv.visitLookupSwitchInsn(defaultTarget, keys, targets);
    }
}
