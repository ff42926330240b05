#!/usr/bin/perl
# Checks with ACL2 the obligations of a .lisp file written by the compiler (-A),
# and prints for each obligation whether ACL2 proved it.
# Usage: gacela-acl2.pl /absolute/path/Name.lisp   (acl2 must be in the PATH)
use strict;
use warnings;

my $file = shift @ARGV;
die "Uso: gacela-acl2.pl Name.lisp\n" unless defined $file;
open(my $in, '<', $file) or die "No se puede leer $file: $!\n";

# Each theorem "(GCL-THM ..." is preceded by a block of ";; " comment lines:
# its tag, then the readable form of the obligation.
my @tags;
my $block;
while (my $line = <$in>) {
    chomp $line;
    if ($line =~ /^;; ?(.*)$/) {
        $block = $1 unless defined $block;
    } else {
        push @tags, (defined $block ? $block : '?') if $line =~ /^\(GCL-THM\b/;
        undef $block;
    }
}
close $in;

# ACL2 reads the file on its standard input; GCL-THM prints one verdict per theorem.
my $pid = open(my $acl2, '-|');
die "fork: $!\n" unless defined $pid;
if ($pid == 0) {
    open(STDIN, '<', $file) or die "$file: $!\n";
    open(STDERR, '>&', \*STDOUT);
    exec('acl2') or print "No se pudo ejecutar acl2: $!\n";
    exit 1;
}
my @verdicts;
while (my $line = <$acl2>) {
    push @verdicts, $1 if $line =~ /^GCL-THM: (PROVED|FAILED)/;
    print $line if $line =~ /^No se pudo ejecutar acl2/;
}
close $acl2;

my $proved = 0;
for my $i (0 .. $#tags) {
    my $v = $verdicts[$i];
    my $res = !defined $v ? 'SIN RESULTADO' : $v eq 'PROVED' ? 'probada' : 'NO PROBADA';
    $proved++ if defined $v && $v eq 'PROVED';
    print "$tags[$i]: $res\n";
}
print "ACL2: $proved de " . scalar(@tags) . " obligaciones probadas.\n";
