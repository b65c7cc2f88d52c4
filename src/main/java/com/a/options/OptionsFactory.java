package com.a.options;

public final class OptionsFactory {
    private static OptionsResolver resolver = new DefaultOptionsResolver();

    public static Options create(String uri) {
        resolver = new DefaultOptionsResolver();
        return resolver.resolve(uri);
    }
}
