package ve.usb.gcl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.exp.IdentityException;

/**
 * An DataStructure for an atom signature, it includes the returned type and the
 * arguments types.
 */
public class Signature implements Serializable
{
    //NOTE: Hash a signature with the id of the atom and disallow overloading of
    //atoms. Or provide proper subtyping in the language.

    /**
     * The return {@link Type}.
     */
    protected final Type type;
    /**
     * The argument {@link List} of {@link Type}.
     */
    protected final List<Type> args;
    /**
     * Whether this a constructor or not.
     */
    protected final boolean constructor;
    /**
     * Preconditions of the signature. Stored as a {@link Precondition} with
     * the precondition formula and its dummy arguments.
     */
    protected final Precondition prec;
    /**
     * Postcondition of the signature. Stored as a {@link Precondition} with
     * the postcondition formula and its dummy arguments.
     */
    protected final Precondition post;
    /**
     * Modify bound of the signature (only for dereference in expressions).
     */
    private Precondition bound;
    /**
     * The position of the result argument, -1 if not set.
     */
    private int resultPos = -1;

    /**
     * Whether this is a spec signature.
     */
    private boolean spec = false;

    /**
     * Build a multi sorted signature of a constructor.
     *
     * @param type the return type.
     * @param args the argument types.
     * @param constructor whether this is a constructor or not.
     */
    public Signature(Type type, List<Type> args, boolean constructor)
    {
        // Leaves pre, post and bound null and resultPos at -1, so callers of getPrec, getPost and
        // getBound must handle null.
        this(type, args, constructor, null, null, null);
    }

    /**
     * Default constructor for a signature without pre and postconditions.
     *
     * @param type the return type.
     * @param args the argument types.
     */
    public Signature(Type type, List<Type> args)
    {
        this(type, args, false, null, null, null);
    }

    /**
     * Default constructor for a signature without pre and postconditions.
     *
     * @param type the return type.
     * @param arg the argument types.
     */
    public Signature(Type type, Type... arg)
    {
        // The argument list is a fresh ArrayList filled in the given order. With no varargs the
        // signature has arity zero.
        this(type, new ArrayList<Type>(), false, null, null, null);
        for (Type a : arg) {
            args.add(a);
        }
    }

    /**
     * Build a multi arity signature with pre and postconditions.
     *
     * @param type the return type.
     * @param args the argument types.
     * @param pre the preconditions.
     * @param post the postconditions.
     */
    public Signature(Type type, List<Type> args,
                     Precondition pre, Precondition post,
                     Precondition bound)
    {
        this(type, args, false, pre, post, bound);
    }

    /**
     * Build a multi arity signature with pre and postconditions.
     *
     * @param type the return type.
     * @param arg the argument types.
     * @param pre the preconditions.
     * @param post the postconditions.
     */
    public Signature(Type type, Precondition pre, Precondition post,
                     Precondition bound, Type... arg)
    {
        this(type, new ArrayList<Type>(), false, pre, post, bound);
        for (Type a : arg) {
            args.add(a);
        }
    }

    /**
     * Build a multi arity signature with pre and postconditions.
     *
     * @param type the return type.
     * @param args the argument types.
     * @param constructor whether is a constructor or not.
     * @param pre the preconditions.
     * @param post the postconditions.
     */
    public Signature(Type type, List<Type> args, boolean constructor,
                     Precondition pre, Precondition post, Precondition bound)
    {
        this.type = type;
        // The list is kept by reference, not copied. Later changes to the caller's list change
        // this signature's arguments, its equality and its compatibility checks.
        this.args = args;
        this.constructor = constructor;
        this.prec = pre;
        this.post = post;
        // resultPos keeps its default of -1, meaning not set.
        this.bound = bound;
    }

    /**
     * Build a multi arity signature with pre and postconditions.
     *
     * @param type the return type.
     * @param args the argument types.
     * @param constructor whether is a constructor or not.
     * @param pre the preconditions.
     * @param post the postconditions.
     */
    public Signature(Type type, List<Type> args, boolean constructor,
                     Precondition pre, Precondition post, Precondition bound,
                     int resultPos)
    {
        this.type = type;
        this.args = args;
        this.constructor = constructor;
        this.prec = pre;
        this.post = post;
        this.bound = bound;
        this.resultPos = resultPos;
    }

    /**
     * Get the returned {@link Type}.
     *
     * @return the returned type.
     */
    public Type getType()
    {
        return type;
    }

    /**
     * Get the {@link List} of argument {@link Type}
     *
     * @return the arguments types.
     */
    public List<Type> getArgs()
    {
        return args;
    }

    /**
     * Get the string representation of the signature.
     *
     * @return the string representation.
     */
    @Override
    public String toString()
    {
        // Only the return type, arguments and conditions are printed. The bound, constructor flag,
        // result position and spec flag are left out.
        return "Signature(" + type + ", " + args + ", " + prec + ", " + post
            + ")";
    }

    /**
     * Check if two signatures are compatibles.
     *
     * @param sig the signature to compare.
     * @return true if the argument types of both signatures differ.
     */
    public boolean isCompatibleWith(Signature sig)
    {
        // For another Signature this is always the negation of equals. It returns false only when
        // both have the same arity and every argument type is equal position by position. Return
        // types, conditions and flags are ignored, so two nullary signatures are never compatible,
        // whatever they return.
        List<Type> sigArgs = sig.getArgs();
        if (args.size() == sigArgs.size()) {
            Iterator<Type> it1 = args.iterator();
            Iterator<Type> it2 = sigArgs.iterator();
            while (it1.hasNext()) {
                if (!it1.next().equals(it2.next())) {
                    // One differing position is enough to tell the two apart.
                    return true;
                }
            }
            return false;
        }
        // Different arities always count as compatible.
        return true;
    }

    /**
     * <p>Try filter the unknowns typing the the current signature and the
     * given signature.</p>
     * <p>It supposes that it is called by the abstract signature and that the
     * signatures are not {@link Object#equals(Object)}.</p>
     *
     * @param sig the given signature to filter against.
     * @param sub the dictionary where the substitutions will be made.
     */
    public void filters(Signature sig, Map<String, Type> sub)
        throws Type.TypeException
    {
        // Arities must match, else TypeException is thrown. Positions are filtered left to right,
        // and the same substitution map is passed to every position.
        List<Type> sigArgs = sig.getArgs();
        if (args.size() == sigArgs.size()) {
            Iterator<Type> it1 = args.iterator();
            Iterator<Type> it2 = sigArgs.iterator();
            while (it1.hasNext()) {
                it1.next().filters(it2.next(), sub);
            }
        }
        else {
            throw new Type.TypeException();
        }
    }

    /**
     * Apply a substitution. <CODE>sub</CODE> maps names to Types, it returns a
     * new signature with the substitution applied.
     */
    public Signature substituteType(Map<String, Type> sub)
    {
        // A new signature is built, and the receiver and its argument list are left untouched.
        // Conditions and bound are shared with the receiver rather than substituted, and resultPos
        // carries over.
        List<Type> argRes = new ArrayList<Type>();
        for (Type ty : args) {
            argRes.add(ty.substituteType(sub));
        }
        return new Signature(type.substituteType(sub), argRes, constructor,
                             prec, post, bound, resultPos);
    }

    /**
     * Check whether this is a constructor or not.
     *
     * @return whether this is a constructor or not.
     */
    public boolean isConstructor()
    {
        return constructor;
    }

    /**
     * Get the preconditions of the signature.
     *
     * @return the preconditions.
     */
    public Precondition getPrec()
    {
        return prec;
    }

    /**
     * Get the postconditions of the signature.
     *
     * @return the postconditions.
     */
    public Precondition getPost()
    {
        return post;
    }

    /**
     * Get the dereference modify bound of the signature.
     *
     * @return the modify bound.
     */
    public Precondition getBound()
    {
        return bound;
    }

    /**
     * -1 means no result argument has been set.
     */
    public int getResultPos()
    {
        return resultPos;
    }

    public void setResultPos(int resultPos)
    {
        this.resultPos = resultPos;
    }

    /**
     * Equality comparison, compares each argument {@link Type} of the
     * {@link Signature}.
     *
     * @param o object to compare.
     * @return the result of the equality comparison of the signatures.
     */
    @Override
    public boolean equals(Object o)
    {
        // Only the argument types take part. Two signatures that differ in return type, conditions
        // or constructor flag are equal. Null gives false, since instanceof rejects it.
        if (!(o instanceof Signature)) {
            return false;
        }
        Signature sig = (Signature)o;
        if (args.size() != sig.args.size()) {
            return false;
        }
        // Walks from the last argument to the first; the order does not change the result.
        for (int i = args.size() - 1; i >= 0; i--) {
            if (!args.get(i).equals(sig.args.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Types do not define hashCode and the wildcard type equals every type, so only the number
     * of arguments is hashed; equal signatures get equal hash codes.
     */
    @Override
    public int hashCode()
    {
        return args.size();
    }

    /**
     * An DataStructure to store an atom signature preconditions.
     */
    public static class Precondition implements Serializable
    {

        /**
         * An array of dummy arguments of the formula.
         */
        protected final String[] var;

        /**
         * A formula with dummy arguments.
         */
        protected final Expr exp;

        /**
         * Creates a precondition with the given dummy arguments and its
         * corresponding precondition formula.
         *
         * @param var an array of dummy arguments.
         * @param exp a formula with dummy arguments.
         */
        public Precondition(String[] var, Expr exp)
        {
            // Both are stored by reference; the array is not copied.
            this.var = var;
            this.exp = exp;
        }

        /**
         * Get one of the precondition dummy arguments.
         *
         * @param index the dummy argument index.
         * @return the dummy argument.
         */
        public String getVar(int index)
        {
            // index must lie in 0 .. var.length - 1, otherwise ArrayIndexOutOfBoundsException is
            // thrown.
            return var[index];
        }

        /**
         * Get the precondition dummy arguments.
         *
         * @return the dummy arguments.
         */
        public String[] getVar()
        {
            return var;
        }

        /**
         * Get the precondition formula.
         *
         * @return the precondition formula.
         */
        public Expr getExp()
        {
            return exp;
        }

        /**
         * Replace in this precondition each dummy argument of the formula by a
         * given argument.
         *
         * @param arg the arguments used in the substitution.
         * @return the precondition after the substitution.
         */
        public Expr subst(Expr[] arg) throws IdentityException
        {
            // Dummy names and the given arguments are passed together, paired by position.
            return exp.subst(var, arg);
        }

        /**
         * Returns the string representation of the precondition.
         *
         * @return the string representation of the precondition.
         */
        @Override
        public String toString()
        {
            // A formula x > 0 with dummies {x, y} prints as "x > 0[ x y ]". With no dummies it
            // prints "x > 0[ ]".
            StringBuffer buff = new StringBuffer();
            buff.append(exp).append("[ ");
            for (String v : var) {
                buff.append(v).append(' ');
            }
            buff.append(']');
            return buff.toString();
        }
    }

    /**
     * False until setSpec(true) is called. equals and toString ignore this flag.
     */
    public boolean isSpec()
    {
        return spec;
    }

    public void setSpec(boolean spec)
    {
        this.spec = spec;
    }

}
