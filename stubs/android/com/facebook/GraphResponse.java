// Stand-in for the Facebook SDK's com.facebook.GraphResponse (the SDK and its Graph API are not had
// here): the stand-in's GraphRequest answers its fields in the JSON object it hands on with this.
package com.facebook;

public class GraphResponse {
}
