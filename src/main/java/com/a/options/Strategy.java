package com.a.options;

public enum Strategy {
    FULL,
    NONE
}
