package com.obrato.radiopodcast.free.rssreader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for RSS 2.0: adds one RSSItem per item to the given list. The reader is not
 * namespace-aware, so prefixed elements such as itunes:duration are matched by qName.
 */
public class RSSParser extends DefaultHandler
{
 private ArrayList<RSSItem> list;
 private RSSItem item = null;
 private String channelImage = null;
 private StringBuilder text = new StringBuilder();

 public RSSParser(ArrayList<RSSItem> list)
 {
  this.list = list;
 }

 @Override
 public void startElement(String uri, String localName, String qName, Attributes attributes)
 {
  text.setLength(0);
  if(qName.equals("item"))
    item = new RSSItem();
  else if(qName.equals("enclosure") && item != null)
    item.enclosure = attributes.getValue("url");
  else if(qName.equals("itunes:image"))
  {
    // An item's own image wins; the channel's one is kept for items without it.
    if(item != null)
      item.image_url = attributes.getValue("href");
    else
      channelImage = attributes.getValue("href");
  }
 }

 @Override
 public void characters(char[] ch, int start, int length)
 {
  text.append(ch, start, length);
 }

 @Override
 public void endElement(String uri, String localName, String qName)
 {
  if(item == null)
    return;
  String value = text.toString().trim();
  if(qName.equals("title"))
    item.title = value;
  else if(qName.equals("pubDate"))
    item.date = value;
  else if(qName.equals("description"))
    item.description = value;
  else if(qName.equals("link"))
    item.link = value;
  else if(qName.equals("guid"))
    item.guid = value;
  else if(qName.equals("itunes:duration"))
    item.duration = value;
  else if(qName.equals("item"))
  {
    if(item.image_url == null)
      item.image_url = channelImage;
    list.add(item);
    item = null;
  }
 }
}
