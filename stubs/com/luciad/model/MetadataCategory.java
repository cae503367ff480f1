// Stand-in for the platform's MetadataCategory: the metadata category of a decoded model.
package com.luciad.model;

public enum MetadataCategory {
  DEFAULT
}
