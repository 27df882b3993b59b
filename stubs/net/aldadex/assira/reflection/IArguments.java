// Stand-in for the maker's net.aldadex.assira library, written from this project's callers.
package net.aldadex.assira.reflection;

public interface IArguments {
}
