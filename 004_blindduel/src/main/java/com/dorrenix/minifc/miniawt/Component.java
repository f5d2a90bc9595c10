package com.dorrenix.minifc.miniawt;

/** Base of what takes pointer input; passed to listeners as the source of the event. */
public class Component {
}
