#!/usr/bin/perl
# Stand-in for the papers archive's download.pl and the article service behind it.
# Usage: perl download.pl BIBCODE, run in the folder that holds PDFs/.
# Names the file as Downloader.makeFilename does (each character other than a letter or digit
# becomes an underscore: PDFs/NAME.pdf), copies NAME.pdf from the local mirror folder named by the
# environment variable PAPERS_MIRROR into PDFs/, and prints that path with no line break.
# A bibcode the mirror lacks exits non-zero with a message on stderr.
use strict;
use warnings;
use File::Copy;

my $bibcode = shift @ARGV;
die "usage: download.pl BIBCODE\n" unless defined $bibcode;
my $mirror = $ENV{PAPERS_MIRROR};
die "PAPERS_MIRROR is not set\n" unless defined $mirror;

(my $name = $bibcode) =~ s/[^a-zA-Z0-9]/_/g;
my $source = "$mirror/$name.pdf";
die "no PDF for $bibcode in $mirror\n" unless -f $source;

mkdir "PDFs" unless -d "PDFs";
my $path = "PDFs/$name.pdf";
copy($source, $path) or die "cannot copy $source to $path: $!\n";
print $path;
exit 0;
