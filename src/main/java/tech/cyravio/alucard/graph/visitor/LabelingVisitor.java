package tech.cyravio.alucard.graph.visitor;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import tech.cyravio.alucard.graph.callback.EdgeConsumer;
import tech.cyravio.alucard.node.Node;

/**
 * Labels a class's node with every class that its class file names, in the dotted form of class
 * nodes (weight 1.0), and with every string constant as it stands (weight 0.8), so that a class
 * reaches the classes it uses and the property keys and service files it names.
 */
public final class LabelingVisitor extends ClassVisitor {
    private final Node node;

    private final EdgeConsumer edges;

    public LabelingVisitor(Node node, EdgeConsumer edges) {
        super(Opcodes.ASM9);
        this.node = node;
        this.edges = edges;
    }

    /**
     * Arrays count as their element type, and primitive types name no class.
     */
    private void labelType(Type type) {
        if (type.getSort() == Type.ARRAY) {
            type = type.getElementType();
        }
        if (type.getSort() == Type.OBJECT) {
            edges.addEdge(node, type.getClassName(), 1.0);
        }
    }

    /**
     * A method descriptor names its argument and return types.
     */
    private void labelDescriptor(String descriptor) {
        Type type = Type.getType(descriptor);
        if (type.getSort() == Type.METHOD) {
            for (Type argument : type.getArgumentTypes()) {
                labelType(argument);
            }
            labelType(type.getReturnType());
        } else {
            labelType(type);
        }
    }

    /**
     * Internal names such as "a/b/C", or an array descriptor where an instruction takes one.
     */
    private void labelInternalName(String internalName) {
        if (internalName != null) {
            labelType(Type.getObjectType(internalName));
        }
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        labelInternalName(superName);
        if (interfaces != null) {
            for (String implemented : interfaces) {
                labelInternalName(implemented);
            }
        }
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        labelDescriptor(descriptor);
        return null;
    }

    @Override
    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        labelDescriptor(descriptor);
        return null;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        labelDescriptor(descriptor);
        if (exceptions != null) {
            for (String exception : exceptions) {
                labelInternalName(exception);
            }
        }
        return new MethodVisitor(Opcodes.ASM9) {
            @Override
            public void visitTypeInsn(int opcode, String type) {
                labelInternalName(type);
            }

            @Override
            public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
                labelInternalName(owner);
                labelDescriptor(descriptor);
            }

            @Override
            public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
                labelInternalName(owner);
                labelDescriptor(descriptor);
            }

            @Override
            public void visitMultiANewArrayInsn(String descriptor, int numDimensions) {
                labelDescriptor(descriptor);
            }

            @Override
            public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
                // type is null for a finally block
                labelInternalName(type);
            }

            @Override
            public void visitLdcInsn(Object value) {
                if (value instanceof Type) {
                    labelType((Type) value);
                } else if (value instanceof String) {
                    edges.addEdge(node, (String) value, 0.8);
                }
            }
        };
    }
}
