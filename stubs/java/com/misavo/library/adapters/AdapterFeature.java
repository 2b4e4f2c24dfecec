package com.misavo.library.adapters;

/** Stand-in for the Misavo ad SDK, which no registry here serves: a feature the library may ask an adapter about; it asks about none here. */
public enum AdapterFeature {
}
