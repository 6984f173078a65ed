package com.galmevio.shifu.exceptions.blacklist

/** The saved user is on the blacklist; [msg] is the text to show. */
class UserBlockedException(val msg: String) : Exception(msg)
