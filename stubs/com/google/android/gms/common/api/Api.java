// Stand-in for com.google.android.gms.common.api.Api (Google Play Services, served by no registry
// here): the token of an API a GoogleApiClient is built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
}
