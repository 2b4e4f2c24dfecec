package com.prirono.android.service;

/** Stand-in for the Prirono streaming SDK, which no registry here serves: the debug build of the streaming service, the same here. */
public class StreamServiceDebug extends StreamService {
}
