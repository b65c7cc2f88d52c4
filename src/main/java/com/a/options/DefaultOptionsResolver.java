package com.a.options;

public final class DefaultOptionsResolver implements OptionsResolver {

    public DefaultOptionsResolver() {
    }

    @Override
    public Options resolve(String uri) {
        return new Options();
    }
}
