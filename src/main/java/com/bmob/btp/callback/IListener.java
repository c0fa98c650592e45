/*
 * Empty marker interface that every listener type shown here extends.
 */
package com.bmob.btp.callback;

public interface IListener {
}
