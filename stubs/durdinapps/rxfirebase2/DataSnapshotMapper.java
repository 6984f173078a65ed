// Stand-in for RxFirebase2's snapshot mappers: turns a snapshot's children into a list.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;
import io.reactivex.functions.Function;
import java.util.ArrayList;
import java.util.List;

public final class DataSnapshotMapper {
    private DataSnapshotMapper() {
    }

    /** Maps each child with getValue(cls), in the children's order. */
    public static <U> Function<DataSnapshot, List<U>> listOf(Class<U> cls) {
        return snapshot -> {
            List<U> list = new ArrayList<>();
            for (DataSnapshot child : snapshot.getChildren()) list.add(child.getValue(cls));
            return list;
        };
    }
}
