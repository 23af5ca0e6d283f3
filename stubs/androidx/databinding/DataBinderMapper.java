// Stand-in for androidx.databinding.DataBinderMapper (data binding runtime, not served by Maven
// Central): a mapper that names the mappers it depends on, none unless it says otherwise.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
