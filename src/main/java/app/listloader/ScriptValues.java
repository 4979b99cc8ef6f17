package app.listloader;

import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.m_2;
import com.google.android.gms.internal.measurement.n_2;
import com.google.android.gms.internal.measurement.o_2;

public final class ScriptValues {
    // A statement with a value is an assignment, one with only a name a reference, else its literal.
    public static n_2 fromStatement(b3_2 statement) {
        if (statement.value != null) {
            // Recurses into the value, so nested assignments build nested m_2 objects.
            return new m_2(statement.name, fromStatement(statement.value));
        }
        if (statement.name != null) {
            return new o_2(statement.name);
        }
        // n_2.a is returned when the statement has neither name nor literal.
        return statement.literal == null ? n_2.a : statement.literal;
    }
}
