package unnamed;

public enum ToFlowableFunction implements mu2<os2<Object>, da4<Object>> {
    INSTANCE;

    /**
     * The single INSTANCE serves every T; only the declared type is cast.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T> mu2<os2<T>, da4<T>> typed() {
        //noinspection unchecked
        return (mu2)INSTANCE;
    }

    @Override
    public da4<Object> apply(os2<Object> t) throws Exception {
        return new k63<Object>(t);
    }
}
