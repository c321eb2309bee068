/*
 * Holds four public static final int arrays and nothing else, with no methods or instance state;
 * the class only groups these constants under one name.
 */
package com.fennolor.gallery;

public final class StyleableAttrs {
    public static final int[] attrsExtra = {2130968855};
    public static final int[] attrsPair = {2130968632, 2130968846};
    public static final int[] attrsPrimary = {2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670,
            2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679,
            2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688,
            2130968689, 2130968690, 2130968691, 2130968692, 2130968693};
    public static final int[] attrsWithAndroid = {16843037, 2130968648, 2130968649, 2130968790, 2130968922, 2130969124};
}
