/*
 * Seven node kinds; fromJson upper-cases its input, and an unknown name throws
 * IllegalArgumentException.
 */
package com.example.astralskilltree.common.skill;

import java.util.Locale;

public enum SkillNodeType {
    PASSIVE, ACTIVE, KEYSTONE, MASTERY, LEGENDARY, TRANSFORMATION, HYBRID;

    public static SkillNodeType fromJson(String value) {
        return SkillNodeType.valueOf(value.toUpperCase(Locale.ROOT));
    }
}
