/*
 * Hosts Flutter content in a fragment and opens a method channel over the engine held by
 * FlutterHelper's shared instance. Half a second later it asks the Dart side to run
 * "openPage_quizResult" with 473.
 */
package com.ixdatix.culturebd.components;

import android.os.Bundle;
import android.os.Handler;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.plugin.common.MethodChannel;

public class ZooFlutterFragment extends FlutterFragment
{
    MethodChannel methodChannel;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The channel name has to match the one the Dart code registers, or calls in either
        // direction find no handler.
        methodChannel = new MethodChannel(FlutterHelper.sharedInstance().flutterEngine.getDartExecutor().getBinaryMessenger(), "com.nenuphardevelopment.zooFlt/flt");
        methodChannel.setMethodCallHandler((call, result)->{
              switch(call.method){
                case "getUserPseudo":

                  break;
                case "openLink":
                  break;
                case "openBook":
                  break;
                case "close":
                  break;
                }
        });
        new Handler().postDelayed(()->
        {
              methodChannel.invokeMethod("openPage_quizResult", 473);
        }, 500);
    }
}
