// Stand-in for the host app's base API request: a subclass's own fields are its parameters, its @Get/@Post its method and path, T its response type.
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

public abstract class YmtRequest<T extends IAPIResponse> implements IAPIRequest {
}
