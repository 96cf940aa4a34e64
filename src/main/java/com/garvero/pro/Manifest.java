package com.garvero.pro;

/* Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built on the app package as prefix.
         */
        public static final String C2D_MESSAGE = "com.garvero.pro.permission.C2D_MESSAGE";
    }
}
