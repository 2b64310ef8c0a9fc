/*
 * A Serializable holder for one feed entry, which lets it travel as an Intent extra. The full
 * constructor stores the text fields as given, turns weak image values into null and parses the
 * saved playback position, falling back to 0.
 */
package com.obrato.radiopodcast.free.rssreader;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RSSItem implements Serializable
{
 public String title = null;
 public String date = null;
 public String description = null;
 public String link = null;
 public String enclosure = null;
 public String image_url = null;
 public byte[] image_bin = null;
 public String guid = null;
 public String duration = null;
 public String creation_date = null;
 public int playerCurrentPosition = 0;
 
 public RSSItem(){
  super();
 }
 
public RSSItem(String title, String date, String link, String description, String enclosure, String guid, String image_url, String duration, String position, String creation_date, byte[] image_bin){
  super();
  this.title = title;
  this.date = date;
  this.link = link;
  this.description = description;
  this.enclosure = enclosure;
  this.guid = guid;
  this.image_url = image_url == null || image_url.length() < 10 ? null : image_url;
  this.image_bin = image_bin == null || image_bin.length == 0 ? null : image_bin;
  this.creation_date = creation_date;
  this.duration = duration;
  // Integer.parseInt throws NumberFormatException for both null and text such as "abc", so either
  // one leaves the position at 0.
  try{    
    this.playerCurrentPosition = Integer.parseInt(position);
  }catch(NumberFormatException ex){
    this.playerCurrentPosition = 0;
  }
 }
}
