package solver;

public final class Variable {
}
