package com.elrorio.inet.telnet;

import java.util.Hashtable;

public class TelnetDataReceivedFactory
{
  private static Hashtable events;

  private TelnetDataReceivedFactory()
  {
  }

  public static TelnetDataReceivedEvent getDataReceivedEvent(Object source, String dataReceived)
  {
    String[] flags = Telnet.getFlags();
    TelnetDataReceivedEvent event = (TelnetDataReceivedEvent) events.get(dataReceived);
    if(flags != null)
    {
      if(event == null)
      {
        event = new TelnetDataReceivedEvent(source, dataReceived);
        events.put(dataReceived, event);
      }
    }
    return event;
  }

  static
  {
    events = new Hashtable();
  }
}
