// Stand-in for RxFirebase2 (RxJava 2 wrappers around the Firebase Realtime Database listeners),
// working on the in-memory Firebase stand-in in com.google.firebase.database.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.functions.Function;

public final class RxFirebaseDatabase {
    private RxFirebaseDatabase() {
    }

    /** Empty when there is no value, else the value mapped with snapshot.getValue(cls). */
    public static <T> Maybe<T> observeSingleValueEvent(Query query, Class<T> cls) {
        return observeSingleValueEvent(query, snapshot -> snapshot.getValue(cls));
    }

    /** Empty when there is no value, else the mapped value: the first delivery of a live listener. */
    public static <T> Maybe<T> observeSingleValueEvent(Query query, Function<? super DataSnapshot, ? extends T> mapper) {
        return observeValueEvent(query, snapshot -> snapshot).firstElement().filter(DataSnapshot::exists).<T>map(mapper);
    }

    /** A live listener: emits the mapped value for every delivery (the first one included); removed on cancel. */
    public static <T> Flowable<T> observeValueEvent(Query query, Function<? super DataSnapshot, ? extends T> mapper) {
        return Flowable.create(emitter -> {
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    T value;
                    try {
                        value = mapper.apply(snapshot);
                    } catch (Exception e) {
                        emitter.onError(e);
                        return;
                    }
                    emitter.onNext(value);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    emitter.onError(error.toException());
                }
            };
            query.addValueEventListener(listener);
            // Set after adding: if the first delivery already ended the stream, this removes the listener at once.
            emitter.setCancellable(() -> query.removeEventListener(listener));
        }, BackpressureStrategy.DROP);
    }

    public static Completable setValue(DatabaseReference ref, Object value) {
        return Completable.fromAction(() -> ref.setValue(value));
    }
}
