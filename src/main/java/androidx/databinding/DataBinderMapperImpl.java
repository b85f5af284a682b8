package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name, as the data binding compiler would generate it
 * for the app: it hands every lookup on to the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welbemex.bootstrap.DataBinderMapperImpl());
    }
}
