// Stand-in for the host app's network library: the type every API response has.
package com.cyrotec.app.fetchers.api;

public interface IAPIResponse {
}
