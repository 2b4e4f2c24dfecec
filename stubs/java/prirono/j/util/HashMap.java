package prirono.j.util;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: the SDK's own untyped map, here for the device properties. */
public class HashMap extends java.util.HashMap<Object, Object> {
}
