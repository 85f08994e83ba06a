package androidx.databinding;

/**
 * The app's binding mapper, which DataBindingUtil loads by this name: it merges the mappers of the
 * packages that have bindings (each adds the mappers it depends on).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new io.moj.motion.timeline.DataBinderMapperImpl());
    addMapper(new io.moj.motion.base.DataBinderMapperImpl());
  }
}
