/*
 * Replacement for Room's RxJava3 module (androidx.room:room-rxjava3), which no registry here
 * serves: thrown by a Single query that finds no row.
 */
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
