package com.a.options;

public interface OptionsResolver {
    Options resolve(String uri);
}
