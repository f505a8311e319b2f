package androidx.databinding;

/** What AGP generates in every app: DataBindingUtil instantiates this class by name. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gz1918.gamecp.DataBinderMapperImpl());
    }
}
